// Seeds the Parse Server stand-in with everything the app reads, made here from nothing:
// config params, Pack rows (every field the store reads), a DownloadPackAndroid row per pack whose
// zip is laid out as store/ImageCache.unzipPack installs it, and FreeImage rows. Images are solid-colour
// PNGs written below. Run once on an empty database (start.sh does so after a fresh initdb).
const zlib = require('zlib');
const AdmZip = require('adm-zip');
const keys = require('./keys');

const server = `http://127.0.0.1:${process.env.PARSE_PORT || 1337}/parse`;
const now = { __type: 'Date', iso: new Date().toISOString() };

async function api(method, path, body, contentType = 'application/json') {
  const res = await fetch(server + path, {
    method,
    headers: {
      'X-Parse-Application-Id': keys.appId,
      'X-Parse-Master-Key': keys.masterKey,
      'Content-Type': contentType,
    },
    body: contentType === 'application/json' ? JSON.stringify(body) : body,
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${path}: ${JSON.stringify(json)}`);
  return json;
}

// A PNG of one colour (8-bit RGB, no filter).
function png(width, height, [r, g, b]) {
  const chunk = (type, data) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const body = Buffer.concat([Buffer.from(type), data]);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(zlib.crc32(body));
    return Buffer.concat([len, body, crc]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(width, 0);
  ihdr.writeUInt32BE(height, 4);
  ihdr[8] = 8; // bit depth
  ihdr[9] = 2; // colour type RGB
  const row = Buffer.alloc(1 + width * 3);
  for (let x = 0; x < width; x++) row.set([r, g, b], 1 + x * 3);
  const pixels = Buffer.concat(Array(height).fill(row));
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(pixels)),
    chunk('IEND', Buffer.alloc(0)),
  ]);
}

async function upload(name, data, contentType) {
  const file = await api('POST', '/files/' + name, data, contentType);
  return { __type: 'File', name: file.name, url: file.url };
}

const shade = ([r, g, b], k) => [r, g, b].map((c) => Math.round(c * k));

// The pack zip: images/ (a directory entry first), its stickers, the keyboard icons and
// stickers_metadata.json keyed by sticker file name.
function packZip(pack) {
  const zip = new AdmZip();
  const meta = {};
  zip.addFile('images/', Buffer.alloc(0));
  [1, 0.8, 0.6].forEach((k, i) => {
    const name = `${pack.groupingID}_${i + 1}.png`;
    zip.addFile('images/' + name, png(128, 128, shade(pack.colour, k)));
    meta[name] = {
      tags: `${pack.tags.join(',')},sticker${i + 1}`,
      link: `https://www.example.com/packs/${pack.groupingID}`,
      link_message: `Get the ${pack.packName} stickers`,
    };
  });
  zip.addFile('kb_icon@3x.png', png(96, 96, shade(pack.colour, 0.5)));
  zip.addFile('kb_icon_selected@3x.png', png(96, 96, pack.colour));
  zip.addFile('stickers_metadata.json', Buffer.from(JSON.stringify(meta, null, 2)));
  return zip.toBuffer();
}

const base = { featured: false, limitedTime: false, new: false, inProduction: true, enabledForSale: true,
  restrictions: [], showAds: false, copyright: '© EmojiTap stand-in', adsClickURL: '' };

const PACKS = [
  { ...base, productIDGoogle: 'free.basics', packName: 'Basic Faces', groupingID: 'basics',
    tags: ['faces', 'smile'], featured: true, colour: [240, 200, 40],
    packDesc: 'Everyday faces for every chat.',
    packDescHref: ' <a href="https://www.example.com/packs/basics">More faces</a>' },
  { ...base, productIDGoogle: 'free.animals', packName: 'Animals', groupingID: 'animals',
    tags: ['animals', 'cat', 'dog'], new: true, showAds: true, colour: [60, 170, 90],
    adsClickURL: 'https://www.example.com/ads/animals',
    packDesc: 'Cats, dogs and every other friend with fur, feathers or scales, drawn as plain round '
      + 'stickers for quick replies. This description is long on purpose, so the store shows only '
      + 'its first lines and a read-more link that opens the rest of it.' },
  { ...base, productIDGoogle: 'free.holiday', packName: 'Holiday', groupingID: 'holiday',
    tags: ['holiday', 'winter'], limitedTime: true, colour: [200, 40, 50],
    packDesc: 'Free for a limited time only.' },
  { ...base, productIDGoogle: 'free.cricketwireless', packName: 'Cricket Wireless', groupingID: 'cricketwireless',
    tags: ['partner'], colour: [110, 190, 60], packDesc: 'Unlocked with a promo code.' },
  { ...base, productIDGoogle: 'com.zenretia.emojitap.hearts', packName: 'Hearts', groupingID: 'hearts',
    tags: ['love', 'hearts'], colour: [230, 80, 150], packDesc: 'Hearts in every colour.' },
  { ...base, productIDGoogle: 'free.maple', packName: 'Maple Leaves', groupingID: 'maple',
    tags: ['leaves', 'autumn'], restrictions: ['CA'], colour: [210, 110, 30],
    packDesc: 'Autumn leaves; not offered in Canada.' },
  { ...base, productIDGoogle: 'free.classic', packName: 'Classic', groupingID: 'classic',
    tags: ['classic'], inProduction: false, enabledForSale: false, colour: [90, 90, 200],
    packDesc: 'An older pack, no longer for sale.' },
];

// FreeImage rows, synced into the bundled free pack (ImageDownloadTask; the app's
// assets/FreeImages.json dates free_sticker_1..3.png 2018): one changed, one removed, one new, and
// one whose name climbs out of the folder (the app must ignore it).
const FREE_IMAGES = [
  { fileName: 'free_sticker_1.png', colour: [250, 120, 0] },
  { fileName: 'free_sticker_2.png', remove: true },
  { fileName: 'free_sticker_4.png', colour: [0, 150, 250] },
  { fileName: '../escape.png', colour: [0, 0, 0] },
];

async function main() {
  await api('PUT', '/config', {
    params: {
      packsOrder: ['limitedtime', 'featured', 'new', 'other'],
      keyboardText: 'New stickers every week: open the store to see them',
      androidMinVersion: '1',
      androidUpdateMessage: 'A new version of EmojiTap is out. Update to get the newest stickers.',
    },
  });

  for (const { colour, ...pack } of PACKS) {
    const g = pack.groupingID;
    pack.thumbnail = await upload(`${g}_thumb.png`, png(96, 96, colour), 'image/png');
    pack.previewPortrait = await upload(`${g}_portrait.png`, png(360, 640, colour), 'image/png');
    pack.previewLandscape = await upload(`${g}_landscape.png`, png(640, 360, colour), 'image/png');
    await api('POST', '/classes/Pack', pack);
    await api('POST', '/classes/DownloadPackAndroid', {
      productIDGoogle: pack.productIDGoogle,
      lastUpdateDate: now,
      downloadPack: await upload(`${g}.zip`, packZip({ ...pack, colour }), 'application/zip'),
    });
  }

  for (const { colour, ...image } of FREE_IMAGES) {
    const row = { packName: 'EmojiTap', lastUpdateDate: now, remove: false, ...image };
    if (colour) row.image = await upload('free_image.png', png(128, 128, colour), 'image/png');
    await api('POST', '/classes/FreeImage', row);
  }

  // Clients only read these classes.
  const readOnly = { find: { '*': true }, get: { '*': true }, count: { '*': true },
    create: {}, update: {}, delete: {}, addField: {} };
  for (const className of ['Pack', 'DownloadPackAndroid', 'FreeImage']) {
    await api('PUT', '/schemas/' + className, { className, classLevelPermissions: readOnly });
  }
  console.log(`seeded ${PACKS.length} packs, ${PACKS.length} downloads, ${FREE_IMAGES.length} free images`);
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
